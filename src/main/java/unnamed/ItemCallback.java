package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class ItemCallback implements Callback {
    public ItemCallback(PacketHandler a0, int a1, byte a2) {}
    public void invoke() {  }
}
