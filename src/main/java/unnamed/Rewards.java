package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class Rewards {
    public static Rewards get() { return null; }
    public static Rewards getInstance() { return null; }
    public void claim(byte a0) {  }
    public void requestSpin(short a0, int a1) {  }
}
