package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class SoundManager {
    public static SoundManager instance;
    public void load(byte[] a0, byte a1) {  }
    public void playSound(String a0, byte a1) {  }
    public void reset() {  }
}
