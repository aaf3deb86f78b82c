package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class ShortPair {
    public ShortPair() {}
    public short first;
    public short second;
}
