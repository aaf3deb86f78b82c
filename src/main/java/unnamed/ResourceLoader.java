package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class ResourceLoader {
    public static void close() {  }
    public static Image loadImage(String a0) { return null; }
    public static void open(String a0) {  }
}
