package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class Static {
    public static void regClass(int a0) {  }
}
