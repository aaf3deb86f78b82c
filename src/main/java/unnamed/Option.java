package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class Option {
    public Option() {}
    public byte kind;
    public byte max;
    public byte min;
    public String text;
    public short value;
}
