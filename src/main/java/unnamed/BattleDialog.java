package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class BattleDialog {
    public int state;
    public static BattleDialog getInstance() { return null; }
    public void close() {  }
}
