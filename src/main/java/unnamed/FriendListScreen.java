package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class FriendListScreen {
    public static FriendListScreen getInstance() { return null; }
    public void open(Object a0) {  }
    public void setFriends(Vector a0) {  }
}
