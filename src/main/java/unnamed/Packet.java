package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class Packet {
    public byte type;
    public DataInputStream input() { return null; }
}
