/*
 * Parses the optional window size, play time and seed, creates the Match, which waits for four
 * clients before returning, and then runs the render loop on the main thread while the game logic
 * runs on a daemon thread started by pressing space. Each frame draws the background, the board
 * and rotating bot shapes in perspective, the timer and team scores, and a result banner once
 * winner is set.
 */
package lenz.htw.zaip;

import static org.lwjgl.input.Keyboard.isKeyDown;
import static org.lwjgl.opengl.GL11.*;

import java.awt.Color;
import java.util.Random;

import org.lwjgl.LWJGLException;
import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;

import unnamed.BoardRenderer;
import unnamed.FontRenderer;
import unnamed.ShapeRenderer;
import unnamed.Texture;

public class Server {
	public static void main(String[] args) {
		int windowWidth = 950, windowHeight = 760, levelTimeSeconds = 60;
		long seed = new Random().nextLong();
		// Any other argument count prints usage and keeps the defaults; a non-numeric argument
		// throws NumberFormatException.
		if (args.length < 2 || args.length > 4) {
			System.out.println("Start with 2-4 integer parameters:\n"
					+ "\t<window width> <window height> <play time in seconds> <random seed>\n"
					+ "\tdefaults: 950 760 60 random");
		} else {
			windowWidth = Integer.valueOf(args[0]);
			windowHeight = Integer.valueOf(args[1]);
			if (args.length >= 3) {
				levelTimeSeconds = Integer.valueOf(args[2]);
				if (args.length == 4) {
					seed = Long.valueOf(args[3]);
				}
			}
		}

		System.out.println("Seed for this level: " + seed);

		game = new Match(levelTimeSeconds, seed);
		Thread gameLogicThread = new Thread(game);
		// As a daemon, the logic thread does not keep the process alive after the window closes.
		gameLogicThread.setDaemon(true);

		// Display initialisieren
		try {
			Display.setDisplayMode(new DisplayMode(windowWidth, windowHeight));
			Display.create();
		} catch (LWJGLException e) {
			throw new RuntimeException("Unable to intialize display", e);
		}

		System.out.println("OpenGL version: " + glGetString(GL_VERSION));

		// Texturen initialisieren
		Texture bgTex = new Texture("bg.jpg");
		FontRenderer font = new FontRenderer("font");

		// OpenGL Einstellungen tätigen
		glEnable(GL_CULL_FACE);
		glEnable(GL_DEPTH_TEST);
		glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
		glEnable(GL_BLEND);

		// Für Rotation
		int rot = 0;
		boolean pausing = true;

		System.out.println("Press <space> to start the game...");

		// Gameloop
		while (!Display.isCloseRequested()) {
			// Clear depth buffer
			glDepthMask(true);
			glClear(GL_DEPTH_BUFFER_BIT);

			if (pausing && isKeyDown(Keyboard.KEY_SPACE)) {
				pausing = false;
				gameLogicThread.start();
			}

			// Deaktiviere depth buffer überschreiben für Hintergrundbild
			glDepthMask(false);

			// Hintergrundbild
			// Erstelle Orthogonale Projektionsmatrix für Hintergrundzeichnen
			glMatrixMode(GL_PROJECTION);
			glLoadIdentity();

			// Zeichne Hintergrundbild und aktiviere 2D texturing
			glEnable(GL_TEXTURE_2D);
			glBindTexture(GL_TEXTURE_2D, bgTex.getTextureId());
			glColor3f(1, 1, 1);
			// The modelview matrix is identity here too, reset at the end of the previous frame,
			// so this quad from −1 to 1 covers the whole viewport.
			glBegin(GL_QUADS);
			glTexCoord2f(0, 0);
			glVertex2i(-1, -1);
			glTexCoord2f(1, 0);
			glVertex2i(1, -1);
			glTexCoord2f(1, 1);
			glVertex2i(1, 1);
			glTexCoord2f(0, 1);
			glVertex2i(-1, 1);
			glEnd();
			glDisable(GL_TEXTURE_2D);

			// Bild Ende

			// Erstelle Perspektivische Projektionsmatrix für das Spielfeld

			// Zeichenbereich
			glFrustum(-1, 1, -.8f, .8f, 1.0, 100.0);

			// Bestimme Matrix-Modus global für Zeichnen
			glMatrixMode(GL_MODELVIEW);

			// Bewegungen für Kamera
			rot += 1;
			glRotated(-17, 1, 0, 0);
			glRotated(0.6f, 0, 0, 1);
			glTranslatef(0, 2.6f, -4.5f);

			// Spielfeld
			glPushMatrix();
			// Bot positions are also multiplied by 4 below, so they line up with the board.
			glScalef(4, 4, 1);
			BoardRenderer.renderBoard(game.board.cells);
			glPopMatrix();

			// Spielfiguren
			ShapeRenderer.enableArrays();
			for (int n = 0; n < 4; n++) {
				// Setze Farbe für Spieler n
				glColor3f(teamColors[n].getRed() / 255.0f, teamColors[n].getGreen() / 255.0f,
						teamColors[n].getBlue() / 255.0f);

				for (int j = 0; j < 3; j++) {
					glPushMatrix();
					glTranslatef(4 * game.board.xs[n][j], 4 * game.board.ys[n][j], .125f);
					// Even-numbered players spin one way and odd ones the other, advancing one
					// degree per frame.
					glRotatef((n & 1) == 0 ? rot : -rot, 0, 0, 1);
					ShapeRenderer.drawShape(j);
					glPopMatrix();
				}
			}
			ShapeRenderer.disableArrays();

			// Schriftarten drüber zeichnen
			glDepthMask(false);

			// Zeichne Timer + Punkte
			glLoadIdentity();
			glEnable(GL_TEXTURE_2D);
			glColor3f(1, 1, 1);
			font.drawString(-.97f, .7f, .08f, String.valueOf(game.getTimeLeft()));
			for (int n = 0; n < 4; n++) {
				glColor3f(teamColors[n].getRed() / 255.0f, teamColors[n].getGreen() / 255.0f,
						teamColors[n].getBlue() / 255.0f);
				font.drawCentered(.5f * n - .75f, -.79f, .05f, game.getTeamName(n) + ": " + game.getScore(n));
			}

			glDisable(GL_TEXTURE_2D);
			// winner stays 0 while the match runs; it becomes 1 to 4, or −1 for a draw, once run
			// finishes.
			if (game.winner != 0) {
				// Spiel vorbei, Zeichne Transparenten Balken über Spielfeld
				glColor4f(0, 0, 0, 0.5f);
				glBegin(GL_QUADS);
				// At depth 1 the frustum spans x −1 to 1, so this bar covers the full width and
				// the middle of the height.
				glVertex3f(-1, .5f, -1);
				glVertex3f(-1, -.5f, -1);
				glVertex3f(1, -.5f, -1);
				glVertex3f(1, .5f, -1);
				glEnd();

				// Zeige Spielergebnis
				glEnable(GL_TEXTURE_2D);
				glColor3f(1, .9f, .4f);
				if (game.winner > 0) {
					font.drawCentered(0, .15f, .22f, game.getTeamName(game.winner - 1));
					font.drawCentered(0, -.44f, .5f, "WINS!");
				} else if (game.winner == -1) {
					font.drawCentered(0, -.27f, .6f, "DRAW!");
				}
				glDisable(GL_TEXTURE_2D);
			}

			// Update display
			Display.update();
			Display.sync(30);
		}
	}

	private static Match game;
	private static final Color[] teamColors = { new Color(255, 0, 0), new Color(30, 30, 255), new Color(255, 255, 0),
			new Color(0, 255, 0) };
}
