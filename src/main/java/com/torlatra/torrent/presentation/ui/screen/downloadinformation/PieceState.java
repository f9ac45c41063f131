/*
 * Holds one piece's drawing state, 0 for empty and 2 for complete, plus a frame counter; advance
 * drives state 1 toward 2.
 */
package com.torlatra.torrent.presentation.ui.screen.downloadinformation;

public class PieceState {
    private int counter = 0;
    private int state = 0;

    public PieceState(boolean isComplete){
        if (isComplete)
            state = 2;
        else
            state = 0;
    }

    public int getCounter() {
        return counter;
    }

    public int getState() {
        return state;
    }

    public void advance(){
        // Counter values 1 to 5 are kept, and the sixth call pushes it to 6, resets it to 0 and
        // sets state 2.
        if (++counter > 5) {
            counter = 0;
            setState(2);
        }
    }

    public void setState(int state) {
        this.state = state;
    }
}
