package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class Member extends game.MovableEntity {
    public Member() {}
    public int ammo;
    public int[] counters;
    public int experience;
    public int hpPercent;
    public Vector items;
    public int job;
    public int level;
    public int levelPercent;
    public String playerName;
    public int posX;
    public int posY;
    public int rank;
    public boolean ready;
    public int[] stats;
    public int team;
    public int[] wallet;
    public int cooldown;
    public String displayName;
    public boolean finished;
    public boolean flagged;
    public short offsetX;
    public short offsetY;
    public short power;
    public short range;
    public int score;
    public byte state;
    public int timer;
    public void activate() {  }
    public void addItem(Action a0) {  }
    public int getGold() { return 0; }
    public void setExperience(int a0) {  }
    public void setGold(int a0) {  }
    public void setHp(int a0) {  }
    public void setMoney(int a0) {  }
    public void setName(String a0) {  }
    public int getBalance() { return 0; }
    public void playAnim(int a0) {  }
    public void setBalance(int a0) {  }
    public void setRank(int a0) {  }
}
