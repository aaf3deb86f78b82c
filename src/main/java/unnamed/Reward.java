package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class Reward {
    public Reward() {}
    public int bonus;
    public int experience;
    public short itemId;
    public String label;
    public int money;
    public byte type;
    public int x;
    public int y;
}
