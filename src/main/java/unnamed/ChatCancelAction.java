package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class ChatCancelAction implements Callback {
    public ChatCancelAction(ChatManager a0) {}
    public void invoke() {  }
}
