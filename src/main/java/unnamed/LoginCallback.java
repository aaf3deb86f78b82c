package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class LoginCallback implements Callback {
    public LoginCallback(PacketHandler a0, String a1, String a2) {}
    public void invoke() {  }
}
