package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class HomeScreen extends GameScreen implements Callback {
    public HomeScreen() {}
    public void invoke() {}
}
