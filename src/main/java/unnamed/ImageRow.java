package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class ImageRow {
    public ImageRow(int a0, int a1, int a2, int a3, boolean a4) {}
    public int anchor;
    public int column;
    public int height;
    public int id;
    public int y;
}
