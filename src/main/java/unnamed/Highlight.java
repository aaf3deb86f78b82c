package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class Highlight {
    public static void draw(Graphics a0, int a1, int a2, int a3, int a4) {  }
}
