package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class BaseScreen {
    public BaseScreen() {}
    public void beginMessage(byte a0) {  }
    public void sendMessage() {  }
    public void writeByte(int a0) {  }
    public void writeInt(int a0) {  }
    public void writeShort(int a0) {  }
    public void putString(String a0) {  }
}
