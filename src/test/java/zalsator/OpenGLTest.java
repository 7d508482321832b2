package zalsator;

import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.glfw.GLFW.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;

/**
 * Each job draws into a new 64x64 context of a hidden window and reads the pixels back.
 */
class OpenGLTest extends OpenGL
{
	// A 2x2 RGBA image: red, green in the bottom row, blue, white above
	static final byte[] TEXELS = {-1, 0, 0, -1, 0, -1, 0, -1, 0, 0, -1, -1, -1, -1, -1, -1};

	long window;

	@BeforeEach
	void open()
	{
		assertTrue(glfwInit());
		glfwWindowHint(GLFW_VISIBLE, GLFW_FALSE);
		window = glfwCreateWindow(64, 64, "OpenGLTest", 0, 0);
		glfwMakeContextCurrent(window);
		GL.createCapabilities();
	}

	@AfterEach
	void close()
	{
		assertEquals(GL11.GL_NO_ERROR, GL11.glGetError());
		glfwDestroyWindow(window);
	}

	/**
	 * The colour of a pixel as 0xRRGGBB.
	 */
	static int rgb(int x, int y)
	{
		int[] pixel = new int[1];
		GL11.glReadPixels(x, y, 1, 1, GL_BGRA, GL_UNSIGNED_BYTE, pixel);
		return pixel[0] & 0xFFFFFF;
	}

	/**
	 * The colours of the four quarters, bottom left, bottom right, top left, top right.
	 */
	static int[] quarters()
	{
		return new int[] {rgb(16, 16), rgb(48, 16), rgb(16, 48), rgb(48, 48)};
	}

	/**
	 * Floats in native order, as GL reads them from a byte array.
	 */
	static byte[] bytes(float... floats)
	{
		ByteBuffer buffer = ByteBuffer.allocate(4 * floats.length).order(ByteOrder.nativeOrder());
		buffer.asFloatBuffer().put(floats);
		return buffer.array();
	}

	/**
	 * The square from -1, -1 to 1, 1, with texture coordinates from 0 to 1.
	 */
	static void square()
	{
		glBegin(GL_QUADS);
		glTexCoord2f(0, 0);
		glVertex2f(-1, -1);
		glTexCoord2f(1, 0);
		glVertex2f(1, -1);
		glTexCoord2f(1, 1);
		glVertex2f(1, 1);
		glTexCoord2f(0, 1);
		glVertex2f(-1, 1);
		glEnd();
	}

	/**
	 * A new texture bound to target, with GL_NEAREST filters.
	 */
	static int texture(int target)
	{
		int[] texture = new int[1];
		glGenTextures(1, texture);
		glBindTexture(target, texture[0]);
		glTexParameteri(target, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
		glTexParameteri(target, GL_TEXTURE_MAG_FILTER, GL_NEAREST);
		return texture[0];
	}

	@Test
	void drawsPrimitivesWithRenderState()
	{
		glClear(GL_COLOR_BUFFER_BIT);
		glColor3f(1, 0, 0);
		glBegin(GL_TRIANGLES);
		glVertex3f(-1, -1, 0);
		glVertex3f(1, -1, 0);
		glVertex3f(0, 1, 0);
		glEnd();
		assertEquals(0xFF0000, rgb(32, 16));
		assertEquals(0, rgb(2, 60));
		glEnable(GL_BLEND);
		glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
		glColor4f(0, 0, 1, 0.2f);
		square();
		assertEquals(0xCC0033, rgb(32, 16));
		assertEquals(0x000033, rgb(2, 60));
		// The back of a front-facing square is lit by the ambient light alone
		glDisable(GL_BLEND);
		GL11.glEnable(GL11.GL_LIGHTING);
		GL11.glEnable(GL11.GL_LIGHT0);
		GL11.glEnable(GL11.GL_COLOR_MATERIAL);
		glColor3f(0, 1, 1);
		glNormal3f(0, 0, -1);
		square();
		assertEquals(0x003333, rgb(32, 16));
		glNormal3f(0, 0, 1);
		glEnable(GL_CULL_FACE);
		glCullFace(GL_FRONT);
		square();
		assertEquals(0x003333, rgb(32, 16));
		glCullFace(GL_BACK);
		glViewport(0, 0, 32, 64);
		glLineWidth(5);
		glBegin(GL_LINES);
		glVertex2f(-1, 0);
		glVertex2f(1, 0);
		glEnd();
		assertEquals(0x00FFFF, rgb(16, 30));
		assertEquals(0x003333, rgb(16, 28));
		assertEquals(0x003333, rgb(48, 30));
	}

	@Test
	void transformsByMatricesAndCamera()
	{
		glMatrixMode(GL_MODELVIEW);
		glLoadMatrixf(new float[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0.5f, 0.5f, 0, 1});
		glMultMatrixf(new float[] {0.5f, 0, 0, 0, 0, 0.5f, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1});
		glColor3f(1, 0, 0);
		square();
		glLoadIdentity();
		glRotatef(180, 0, 0, 1);
		glTranslatef(0.5f, 0.5f, 0);
		glScalef(0.5f, 0.5f, 1);
		glColor3f(0, 1, 0);
		square();
		assertArrayEquals(new int[] {0x00FF00, 0, 0, 0xFF0000}, quarters());
		glClear(GL_COLOR_BUFFER_BIT);
		glMatrixMode(GL_PROJECTION);
		gluPerspective(60, 1, 1, 20);
		glMatrixMode(GL_MODELVIEW);
		glLoadIdentity();
		gluLookAt(4, 3, 5, 1, 1, 0, 0, 1, 0);
		glTranslatef(1, 1, 0);
		glScalef(0.5f, 0.5f, 1);
		square();
		assertEquals(0x00FF00, rgb(32, 32));
		assertArrayEquals(new int[4], quarters());
	}

	@Test
	void texturesIn2D()
	{
		int[] max = new int[1];
		glGetIntegerv(GL_MAX_TEXTURE_SIZE, max);
		assertTrue(max[0] > 0);
		int[] names = {texture(GL_TEXTURE_2D)};
		glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA8, 2, 2, 0, GL_RGBA, GL_UNSIGNED_BYTE, TEXELS);
		glEnable(GL_TEXTURE_2D);
		square();
		assertArrayEquals(new int[] {0xFF0000, 0x00FF00, 0x0000FF, 0xFFFFFF}, quarters());
		glDeleteTextures(1, names);
		assertFalse(GL11.glIsTexture(names[0]));
	}

	@Test
	void drawsFromJavaArrays()
	{
		// A cyan square on the left half and a textured white one on the right, after one pad float
		byte[] vertices = bytes(9, -1, -1, 0, -1, 0, 1, -1, 1, 0, -1, 1, -1, 1, 1, 0, 1);
		glVertexPointer(2, GL_FLOAT, 0, vertices, 4);
		Arrays.fill(vertices, (byte) 0);
		glColorPointer(3, GL_UNSIGNED_BYTE, 0, new byte[] {0, -1, -1, 0, -1, -1, 0, -1, -1, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}, 0);
		glTexCoordPointer(2, GL_FLOAT, 0, bytes(.7f, .7f, .7f, .7f, .7f, .7f, .7f, .7f, 0, 0, 1, 0, 1, 1, 0, 1), 0);
		glEnableClientState(GL_VERTEX_ARRAY);
		glEnableClientState(GL_COLOR_ARRAY);
		glEnableClientState(GL_TEXTURE_COORD_ARRAY);
		texture(GL_TEXTURE_2D);
		glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA8, 2, 2, 0, GL_RGBA, GL_UNSIGNED_BYTE, TEXELS);
		glEnable(GL_TEXTURE_2D);
		glDrawArrays(GL_QUADS, 0, 8);
		assertArrayEquals(new int[] {0x00FFFF, 0xFF0000, 0x00FFFF, 0xFFFFFF}, new int[] {rgb(16, 32), rgb(40, 16), rgb(16, 48), rgb(56, 48)});
		// Lit from the front, the left square's normals face away; its colour is the current one
		glClear(GL_COLOR_BUFFER_BIT);
		GL11.glEnable(GL11.GL_LIGHTING);
		GL11.glEnable(GL11.GL_LIGHT0);
		GL11.glEnable(GL11.GL_COLOR_MATERIAL);
		glNormalPointer(GL_FLOAT, 0, bytes(0, 0, -1, 0, 0, -1, 0, 0, -1, 0, 0, -1), 0);
		glEnableClientState(GL_NORMAL_ARRAY);
		glDisableClientState(GL_COLOR_ARRAY);
		glColor3f(1, 0, 1);
		glDrawElements(GL_QUADS, 4, GL_UNSIGNED_BYTE, new byte[] {0, 1, 2, 3});
		assertEquals(0x330033, rgb(16, 32));
		assertEquals(0, rgb(48, 32));
	}
}
