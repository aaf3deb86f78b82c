package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class Button {
    public Button(String a0, int a1) {}
    public Button(String a0, Callback a1) {}
    public Callback action;
    public int commandId;
    public int commandParam;
    public Layout target;
    public String text;
    public void draw(Graphics a0, int a1, int a2) {  }
    public void hide() {  }
}
