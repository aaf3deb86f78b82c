package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class ChatAction implements Callback {
    public ChatAction(ChatManager a0, byte a1) {}
    public void invoke() {  }
}
