package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class Friend {
    public Friend() {}
    public String message;
    public String name;
    public String status;
}
