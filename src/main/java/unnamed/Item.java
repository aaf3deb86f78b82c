package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class Item {
    public Item(short a0) {}
    public short iconWidth;
    public int id;
    public int typeId;
    public Image image;
    public int regionIndex;
    public void draw(Graphics a0, int a1, int a2, int a3, int a4) {  }
}
