package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class TextLine {
    public TextLine(int a0, int a1, String a2) {}
    public int align;
    public String text;
    public int x;
    public int y;
}
