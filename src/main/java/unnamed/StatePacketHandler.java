/*
 * Applies board packets for the current room to World.board: dice, payouts, the whole grid, single
 * rows, bet moves, cell amounts, banker choice and round start. RoomPacketHandler uses it as its
 * fallback after a type-61 packet with code 22, so it only receives types that RoomPacketHandler
 * has no case for. cinitclone creates nothing, so instance stays null until that switch creates
 * it. Read errors are printed and the rest of the packet is dropped.
 */
package unnamed;

public final class StatePacketHandler implements PacketListener2
{
    public static StatePacketHandler instance;

    static {
        Static.regClass(13);
        cinitclone();
    }

    public final void handlePacket( final Packet p) {
        try {
            // Every packet starts with channel and table; packets for another room are dropped after
            // reading only these two bytes.
            if (!State.isCurrentRoom(p.input().readByte(), p.input().readByte())) {
                return;
            }
            switch (p.type) {
                case 37: {
                    byte[] dice;
                    (dice = new byte[3])[0] = p.input().readByte();
                    dice[1] = p.input().readByte();
                    dice[2] = p.input().readByte();
                    World.board.applyDice(dice);
                    State.refreshState();
                    return;
                }
                case 51: {
                    // One int is read for each seat in State.seats, in seat order.
                    final int[] amounts = new int[State.seats.size()];
                    for (int i = 0; i < amounts.length; ++i) {
                        amounts[i] = p.input().readInt();
                    }
                    World.board.applyPayouts(amounts);
                    return;
                }
                case 62: {
                    World.board.bankerSeat = p.input().readByte();
                    // The grid is read row by row, six bytes per seat, so four seats take 24 bytes
                    // after the banker byte.
                    for (int j = 0; j < State.seats.size(); ++j) {
                        for (int k = 0; k < 6; ++k) {
                            World.board.grid[j][k] = p.input().readByte();
                        }
                    }
                    World.board.refreshBoard();
                    return;
                }
                case 21: {
                    final byte row;
                    // A row of -1 clears the whole board and marks it not ready; any other value
                    // is a row index followed by six column bytes.
                    if ((row = p.input().readByte()) == -1) {
                        World.board.clearBoard();
                        World.board.ready = false;
                        return;
                    }
                    if (row != -1) {
                        for (int col = 0; col < 6; ++col) {
                            World.board.grid[row][col] = p.input().readByte();
                        }
                        World.board.updateRow(row);
                        return;
                    }
                    return;
                }
                case 65: {
                    final byte row = p.input().readByte();
                    final byte fromCol = p.input().readByte();
                    final byte toCol = p.input().readByte();
                    final byte value = p.input().readByte();
                    // The move is applied only when the columns differ and the value is positive;
                    // the value is written into the target column before moveBet runs.
                    if (fromCol != toCol && value > 0) {
                        World.board.grid[row][toCol] = value;
                        World.board.moveBet(row, fromCol, toCol);
                        return;
                    }
                    return;
                }
                case 60: {
                    final byte row = p.input().readByte();
                    final byte col = p.input().readByte();
                    final int amount = p.input().readInt();
                    World.board.applyCellValue(row, col, amount);
                    return;
                }
                case 100: {
                    final byte index = p.input().readByte();
                    // There is no return here, so control falls into case 49, which returns.
                    World.board.setBanker(index);
                }
                case 49: {
                    return;
                }
                case 20: {
                    // The banker seat is stored first and then passed to startRound.
                    World.board.bankerSeat = p.input().readByte();
                    World.board.startRound(World.board.bankerSeat);
                    return;
                }
            }
        }
        catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void cinitclone() {}

    public static void clears() {
        instance = null;
    }
}
