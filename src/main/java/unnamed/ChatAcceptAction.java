package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class ChatAcceptAction implements Callback {
    public ChatAcceptAction(ChatManager a0, String a1) {}
    public void invoke() {  }
}
