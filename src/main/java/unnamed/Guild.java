package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class Guild {
    public Guild() {}
    public Vector icons;
    public String info;
    public String name;
    public String notice;
    public String owner;
    public byte status;
    public String title;
}
