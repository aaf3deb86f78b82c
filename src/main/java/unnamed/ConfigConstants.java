package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class ConfigConstants {
    public static Object MAIN_SCREEN;
    public static int PROTOCOL_VERSION;
    public ServerInfo server;
    public static ConfigConstants getInstance() { return null; }
    public void setServerName(String a0) {  }
}
