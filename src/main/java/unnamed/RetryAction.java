package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class RetryAction implements Callback {
    public RetryAction(PacketHandler a0, byte a1) {}
    public void invoke() {  }
}
