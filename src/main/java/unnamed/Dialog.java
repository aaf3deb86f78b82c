package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class Dialog extends Layout {
    public void ask(String a0, Callback a1, byte a2) {  }
}
