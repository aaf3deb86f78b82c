package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class ResourceCache {
    public static Hashtable cache;
    public static String defaultKey;
    public static ResourceCache getInstance() { return null; }
    public void load(String a0) {  }
    public void store(byte[] a0, String a1) {  }
    public void save(byte a0, byte[] a1) {  }
}
