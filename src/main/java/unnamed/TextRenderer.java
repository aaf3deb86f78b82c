package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class TextRenderer {
    public void draw(Graphics a0, String a1, int a2, int a3, int a4) {  }
    public void drawString(Graphics a0, String a1, int a2, int a3, int a4) {  }
    public void drawText(Graphics a0, String a1, int a2, int a3, int a4) {  }
    public int measure(String a0) { return 0; }
    public int stringWidth(String a0) { return 0; }
    public String[] wrap(String a0, int a1) { return null; }
    public String[] wrapText(String a0, int a1) { return null; }
}
