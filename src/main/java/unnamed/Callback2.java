package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public interface Callback2 {
    void onSubmit(String a0);
}
