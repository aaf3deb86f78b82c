package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class Layout {
    public Layout() {}
    public static int defaultLineHeight;
    public static int iconHeight;
    public static int lineHeight;
    public static int margin;
    public static int padding;
    public static int scale;
    public static int smallLineHeight;
    public static int tileSize;
    public int barHeight;
    public boolean selectionHidden;
    public Button softLeft;
    public Button softMiddle;
    public Button softRight;
    public View view;
    public void animate() {  }
    public void update() {  }
    public void onCommand(int a0, int a1) {  }
    public void handleInput() {  }
    public void handleSoftKeys() {  }
    public void paint(Graphics a0) {  }
    public void paintSoftKeys(Graphics a0) {  }
}
