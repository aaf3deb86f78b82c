package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class Board {
    public byte activeIndex;
    public byte[][] grid;
    public boolean ready;
    public void applyCell(byte a0, byte a1, byte a2) {  }
    public void applyCellValue(byte a0, byte a1, int a2) {  }
    public void applyInts(int[] a0) {  }
    public void applyRow(byte[] a0) {  }
    public void applyRowIndex(byte a0) {  }
    public void clearBoard() {  }
    public void refreshBoard() {  }
    public void selectRow(byte a0) {  }
    public void updateRow(byte a0) {  }
}
