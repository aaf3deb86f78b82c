package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class LobbyScreen {
    public static ActionFactory replyAction;
    public static LobbyScreen screen;
    public static LobbyScreen getInstance() { return null; }
    public void addConversation(Conversation a0) {  }
    public Conversation findConversation(int a0) { return null; }
    public void refresh() {  }
}
