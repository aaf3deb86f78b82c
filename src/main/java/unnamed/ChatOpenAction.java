package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class ChatOpenAction implements Callback {
    public ChatOpenAction(ChatManager a0) {}
    public void invoke() {  }
}
