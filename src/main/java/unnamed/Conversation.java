package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class Conversation {
    public Conversation(String a0, int a1, Button a2, Callback a3, boolean a4) {}
    public boolean unread;
    public void addMessage(String a0, String a1) {  }
}
