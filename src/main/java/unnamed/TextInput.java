package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class TextInput {
    public TextInput() {}
    public boolean framed;
    public int height;
    public int width;
    public int x;
    public int y;
    public int getPreferredHeight() { return 0; }
    public String getText() { return null; }
    public void keyPressed(int a0) {  }
    public void paint(Graphics a0) {  }
    public void setActive(boolean a0) {  }
    public void setMaxLength(int a0) {  }
    public void setText(String a0) {  }
    public void update() {  }
}
