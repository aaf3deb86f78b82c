package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class ChatEntry {
    public ChatEntry() {}
    public byte count;
    public byte id;
    public byte type;
}
