package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class Entry {
    public Entry() {}
    public byte flag;
    public short id;
    public String name;
    public short value;
}
