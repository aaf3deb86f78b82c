package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class FriendEntry {
    public FriendEntry() {}
    public boolean active;
    public int amount;
    public String amountText;
    public byte capacity;
    public byte count;
    public byte id;
    public boolean locked;
}
