package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class PlayerStats {
    public PlayerStats() {}
    public byte agility;
    public byte attack;
    public byte defense;
    public byte dex;
    public byte luck;
    public byte str;
    public byte vitality;
}
