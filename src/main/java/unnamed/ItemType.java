package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class ItemType {
    public short iconId;
    public int id;
    public int kind;
}
