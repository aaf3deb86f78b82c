/*
 * Builds outgoing request packets through the base class's openPacket and flushPacket, writing
 * their fields to StreamHelper.output(). Most senders go through beginPacket, which follows the
 * opcode with the player id and session key bytes from GameState; sendOp6, sendSelect,
 * sendTargetedText, sendOp28 and sendOp18Neg call openPacket directly and carry no such header.
 * Each sender opens, writes, then flushes, and flushPacket runs even when a write threw, because
 * the exceptions are caught here. Opcode 21 is shared by four senders, 49 by three, and 64 and 65
 * by two each.
 */
package game;

import java.io.IOException;
import java.util.Vector;

public final class ServerCommands extends PacketHandlerBase {
   private static ServerCommands instance;
   static {
      Static.regClass(15);
      cinitclone();
   }

   /**
    * Creates the instance on first use; after clears the next call builds a fresh one.
    */
   public static ServerCommands getInstance() {
      if(instance == null) {
         instance = new ServerCommands();
      }

      return instance;
   }

   public final void sendOp6() {
      this.openPacket((byte)6);
      this.flushPacket();
   }

   public final void sendSelect(byte idx) {
      this.openPacket((byte)7);
      this.writeValue((int)idx);
      this.flushPacket();
   }

   /**
    * Opcode 56 carries a single byte after the player header.
    */
   public final void sendValue(int value) {
      try {
         this.beginPacket((byte)56);
         StreamHelper.output().writeByte(value);
      } catch (Exception e) {
         ;
      }

      this.flushPacket();
   }

   public final void sendTargetedText(byte x, byte y, String text) {
      // Opcode 8 carries x, y and a UTF string, without the player header.
      this.openPacket((byte)8);

      try {
         StreamHelper.output().writeByte(x);
         StreamHelper.output().writeByte(y);
         StreamHelper.output().writeUTF(text);
      } catch (IOException e) {
         ;
      }

      this.flushPacket();
   }

   public final void sendOp28() {
      this.openPacket((byte)28);
      this.flushPacket();
   }

   public final void sendOp18Neg() {
      this.openPacket((byte)(-18));
      this.flushPacket();
   }

   public final void sendBytes(byte[] data) {
      try {
         this.beginPacket((byte)21);
         // The length goes first as a single byte, then the raw bytes in order.
         StreamHelper.output().writeByte(data.length);

         for(int i = 0; i < data.length; ++i) {
            StreamHelper.output().write(data[i]);
         }
      } catch (Exception e) {
         ;
      }

      this.flushPacket();
   }

   public final void sendOp49() {
      try {
         this.beginPacket((byte)49);
      } catch (Exception e) {
         ;
      }

      this.flushPacket();
   }

   // Opens a packet and writes the player id and session key after the opcode
   private void beginPacket(byte opcode) throws IOException {
      // super.openPacket is called directly, so the two header bytes land right after the opcode
      // and before any field the caller writes.
      super.openPacket(opcode);
      StreamHelper.output().writeByte(GameState.playerId);
      StreamHelper.output().writeByte(GameState.sessionKey);
   }

   public final void sendOp53() {
      try {
         this.beginPacket((byte)53);
      } catch (Exception e) {
         ;
      }

      this.flushPacket();
   }

   public final void sendByte(byte value) {
      try {
         this.beginPacket((byte)21);
         StreamHelper.output().writeByte(value);
      } catch (Exception e) {
         ;
      }

      this.flushPacket();
   }

   public final void sendOp63() {
      try {
         this.beginPacket((byte)63);
      } catch (Exception e) {
         ;
      }

      this.flushPacket();
   }

   public final void sendIntsWithByte(int[] values, byte extra) {
      try {
         this.beginPacket((byte)64);

         // Each int is written as one byte, then the extra byte closes the packet.
         for(int i = 0; i < values.length; ++i) {
            StreamHelper.output().writeByte(values[i]);
         }

         StreamHelper.output().writeByte(extra);
      } catch (Exception e) {
         ;
      }

      this.flushPacket();
   }

   public final void sendSlots(InventorySlot[] slots) {
      try {
         this.beginPacket((byte)65);
         byte type = -1;

         // Slot indices are grouped by item type; -1 ends a group
         for(int i = 0; i < 10; ++i) {
            // Example: item types 3, 3, 5, 0 and then empty slots give slot0, slot1, -1, slot2,
            // -1; an empty slot only closes an open group, and exactly 10 slots are scanned, so
            // the array needs at least 10 entries.
            if(slots[i].itemType != 0) {
               if(slots[i].itemType != type && type != -1) {
                  StreamHelper.output().writeByte(-1);
               }

               type = slots[i].itemType;
               StreamHelper.output().writeByte(slots[i].slotIndex);
            } else if(type != -1) {
               StreamHelper.output().writeByte(-1);
               type = -1;
            }
         }
      } catch (Exception e) {
         ;
      }

      this.flushPacket();
   }

   public final void sendIntList(int[] values) {
      try {
         this.beginPacket((byte)67);

         for(int i = 0; i < values.length; ++i) {
            // Entries equal to -1 are skipped, not treated as an end marker.
            if(values[i] != -1) {
               StreamHelper.output().writeByte(values[i]);
            }
         }
      } catch (Exception e) {
         ;
      }

      this.flushPacket();
   }

   public final void sendIntListWithValue(int[] values, int extra) {
      try {
         this.beginPacket((byte)68);
         StreamHelper.output().writeByte(extra);

         // Unlike sendIntList, the first -1 ends the list, and at most five values follow the
         // extra byte.
         for(int i = 0; i < 5 && values[i] != -1; ++i) {
            StreamHelper.output().writeByte(values[i]);
         }
      } catch (Exception e) {
         ;
      }

      this.flushPacket();
   }

   public final void sendString(String s) {
      try {
         this.beginPacket((byte)9);
         StreamHelper.output().writeUTF(s);
      } catch (IOException e) {
         ;
      }

      this.flushPacket();
   }

   public final void sendOp15() {
      try {
         this.beginPacket((byte)15);
      } catch (IOException e) {
         ;
      }

      this.flushPacket();
   }

   public final void sendBoolean(boolean value) {
      try {
         this.beginPacket((byte)16);
         StreamHelper.output().writeBoolean(value);
      } catch (IOException e) {
         ;
      }

      this.flushPacket();
   }

   public final void sendInt19(int value) {
      try {
         this.beginPacket((byte)19);
         StreamHelper.output().writeInt(value);
      } catch (IOException e) {
         ;
      }

      this.flushPacket();
   }

   public final void sendName(String s) {
      try {
         this.beginPacket((byte)18);
         StreamHelper.output().writeUTF(s);
      } catch (IOException e) {
         ;
      }

      this.flushPacket();
   }

   public final void sendInt11(int value) {
      try {
         this.beginPacket((byte)11);
         StreamHelper.output().writeInt(value);
      } catch (IOException e) {
         ;
      }

      this.flushPacket();
   }

   public final void sendOp20() {
      try {
         this.beginPacket((byte)20);
      } catch (IOException e) {
         ;
      }

      this.flushPacket();
   }

   public final void sendGridFlags(ByteGrid[][] flags) {
      try {
         this.beginPacket((byte)64);

         for(int i = 0; i < 8; ++i) {
            for(int j = 0; j < 8; ++j) {
               // Each marked cell is unmarked before its index is written, so a mark is sent once;
               // the index packs row and column as row*8+column, e.g. row 2, column 5 gives 21.
               if(flags[i][j].marked) {
                  flags[i][j].marked = false;
                  StreamHelper.output().writeByte((i << 3) + j);
               }
            }
         }
      } catch (Exception e) {
         // This sender prints a failure, while many others here ignore it silently; either way the
         // flush still follows.
         e.printStackTrace();
      }

      this.flushPacket();
   }

   public final void sendTwoBytes(int first, int second) {
      try {
         this.beginPacket((byte)21);
         StreamHelper.output().writeByte(first);
         StreamHelper.output().writeByte(second);
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.flushPacket();
   }

   public final void sendOp49Alt() {
      try {
         this.beginPacket((byte)49);
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.flushPacket();
   }

   public final void sendOp24() {
      try {
         this.beginPacket((byte)24);
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.flushPacket();
   }

   public final void sendItems(Vector items) {
      try {
         this.beginPacket((byte)21);
         if(items.size() > 0) {
            for(int i = 0; i < items.size(); ++i) {
               Item item = (Item)items.elementAt(i);
               // Each count is sent as one byte and reset to zero, so the next call starts from
               // empty counts.
               StreamHelper.output().writeByte(item.count);
               item.count = 0;
            }
         }
      } catch (Exception e) {
         ;
      }

      this.flushPacket();
   }

   public final void sendOp65Pair(byte x, byte y) {
      try {
         this.beginPacket((byte)65);
         StreamHelper.output().writeByte(x);
         StreamHelper.output().writeByte(y);
      } catch (Exception e) {
         ;
      }

      this.flushPacket();
   }

   public final void sendOp49Last() {
      try {
         this.beginPacket((byte)49);
      } catch (Exception e) {
         ;
      }

      this.flushPacket();
   }

public static void cinitclone() {}

   /**
    * Drops the cached instance so getInstance creates a new one.
    */
   public static void clears() {
      instance = null;
   }
}
