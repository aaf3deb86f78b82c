package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class Action {
    public Action() {}
    public Action(short a0) {}
    public short id;
    public byte level;
    public String name;
}
