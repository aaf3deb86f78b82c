package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class Card {
    public byte state;
    public int value;
    public Card(byte a0) {}
}
