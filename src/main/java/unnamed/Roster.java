package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class Roster {
    public void removeById(int a0) {  }
}
