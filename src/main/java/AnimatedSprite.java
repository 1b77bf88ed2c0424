/*
 * Draws one cell of a sprite sheet: the current sequence maps frameIndex, wrapped by its frame
 * count, to a cell number, and a cell of -1 draws nothing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite {

	public SmsSender sequences[];

	private Image sheet;

	public int cellWidth;

	public int cellHeight;

	public int columns;

	public int frameIndex;

	/**
	 * Starts at -1, so it must be set before paint, which indexes sequences with it.
	 */
	public int sequenceIndex = -1;

	public AnimatedSprite(Image image, SmsSender sequences[]) {
		this.sheet = image;
		this.sequences = sequences;
	}

	public final void paint(Graphics g, int x, int y) {
		SmsSender sequence = this.sequences[this.sequenceIndex];
		int frameIdx = this.frameIndex % sequence.frames.length;
		int cellNum = sequence.frames[frameIdx];
		if (cellNum != -1) {
			g.setClip(x, y, this.cellWidth, this.cellHeight);
			// Shifts the whole sheet so the chosen cell lands at (x, y). For example, cell 5 with
			// 4 columns is column 1, row 1.
			g.drawImage(this.sheet, x - cellNum % this.columns * this.cellWidth, y - cellNum / this.columns * this.cellHeight, 0);
		}
	}

}
