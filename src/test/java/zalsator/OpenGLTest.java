/*
 * Tests the inherited OpenGL calls by drawing and comparing read-back pixel colours. open runs
 * before each test and makes a fresh context current; close runs after, failing the test if any GL
 * error flag was left, then destroys the window. Shared helpers draw a square spanning the
 * viewport, create nearest-filtered textures and pack floats into bytes. The plain LWJGL GL11,
 * GL15 and GL30 calls switch on fixed-function state and confirm that deleted names are gone.
 */
package zalsator;

import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.glfw.GLFW.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.function.BiConsumer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL30;

/**
 * Each job draws into a new 64x64 context of a hidden window and reads the pixels back.
 */
class OpenGLTest extends OpenGL
{
	// A 2x2 RGBA image: red, green in the bottom row, blue, white above
	static final byte[] TEXELS = {-1, 0, 0, -1, 0, -1, 0, -1, 0, 0, -1, -1, -1, -1, -1, -1};
	// The quarters of a square that shows TEXELS
	static final int[] QUARTERS = {0xFF0000, 0x00FF00, 0x0000FF, 0xFFFFFF};

	long window;

	@BeforeEach
	void open()
	{
		assertTrue(glfwInit());
		glfwWindowHint(GLFW_VISIBLE, GLFW_FALSE);
		window = glfwCreateWindow(64, 64, "OpenGLTest", 0, 0);
		glfwMakeContextCurrent(window);
		// LWJGL needs capabilities for the current context before any GL function can be called on
		// this thread.
		GL.createCapabilities();
	}

	@AfterEach
	void close()
	{
		// Runs while the context is still current, so an error raised by any call in the test
		// fails it.
		assertEquals(GL11.GL_NO_ERROR, GL11.glGetError());
		glfwDestroyWindow(window);
	}

	/**
	 * The colour of a pixel as 0xRRGGBB.
	 */
	static int rgb(int x, int y)
	{
		int[] pixel = new int[1];
		// GL_BGRA unsigned bytes land in memory as B, G, R, A, which a little-endian int reads as
		// 0xAARRGGBB; pure red, bytes 00 00 FF FF, masks to 0xFF0000.
		GL11.glReadPixels(x, y, 1, 1, GL_BGRA, GL_UNSIGNED_BYTE, pixel);
		return pixel[0] & 0xFFFFFF;
	}

	/**
	 * The colours of the four quarters, bottom left, bottom right, top left, top right.
	 */
	static int[] quarters()
	{
		// 16 and 48 are the centres of the 32-pixel halves of the window, with y counted up from
		// the bottom.
		return new int[] {rgb(16, 16), rgb(48, 16), rgb(16, 48), rgb(48, 48)};
	}

	/**
	 * Floats in native order, as GL reads them from a byte array.
	 */
	static byte[] bytes(float... floats)
	{
		// Four bytes per float; the float view writes through into this buffer's array in its byte
		// order.
		ByteBuffer buffer = ByteBuffer.allocate(4 * floats.length).order(ByteOrder.nativeOrder());
		buffer.asFloatBuffer().put(floats);
		return buffer.array();
	}

	/**
	 * The square from -1, -1 to 1, 1, each corner's texture coordinates given to coordinates as
	 * s and t from 0 to 1.
	 */
	static void square(BiConsumer<Float, Float> coordinates)
	{
		glBegin(GL_QUADS);
		for (int i = 0; i < 4; i++)
		{
			// i = 0..3 gives (0,0), (1,0), (1,1), (0,1), anticlockwise from bottom left, since
			// integer i / 2 makes t 0, 0, 1, 1.
			float s = i == 1 || i == 2 ? 1 : 0, t = i / 2;
			coordinates.accept(s, t);
			glVertex2f(2 * s - 1, 2 * t - 1);
		}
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
		// With no mipmap filter, level 0 alone completes the texture, and each texel fills its own
		// area unblended.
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
		// (32, 16) is inside the triangle; (2, 60) is outside and keeps the cleared black.
		assertEquals(0xFF0000, rgb(32, 16));
		assertEquals(0, rgb(2, 60));
		glEnable(GL_BLEND);
		glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
		glColor4f(0, 0, 1, 0.2f);
		square((s, t) -> {});
		// 0.2 of blue plus 0.8 of red gives 255 × 0.8 = 204 = 0xCC red and 255 × 0.2 = 51 = 0x33
		// blue; over black only 0x33 blue remains.
		assertEquals(0xCC0033, rgb(32, 16));
		assertEquals(0x000033, rgb(2, 60));
		// Unblended, a wide line on the left half keeps its colour whatever its alpha
		glDisable(GL_BLEND);
		glViewport(0, 0, 32, 64);
		glLineWidth(5);
		glColor4f(0, 1, 0, 0.2f);
		glBegin(GL_LINES);
		glVertex2f(-1, 0);
		glVertex2f(1, 0);
		glEnd();
		// The viewport puts y = 0 on row 32 and width 5 covers rows 30 to 34, so row 28 keeps the
		// blend; x = 48 lies outside the viewport.
		assertArrayEquals(new int[] {0x00FF00, 0xCC0033, 0xCC0033}, new int[] {rgb(16, 30), rgb(16, 28), rgb(48, 30)});
		// Lit from the front, a square whose normal faces away has the ambient light alone
		glViewport(0, 0, 64, 64);
		GL11.glEnable(GL11.GL_LIGHTING);
		GL11.glEnable(GL11.GL_LIGHT0);
		GL11.glEnable(GL11.GL_COLOR_MATERIAL);
		glColor3f(0, 1, 1);
		glNormal3f(0, 0, -1);
		square((s, t) -> {});
		// GL_COLOR_MATERIAL makes cyan the ambient and diffuse material; diffuse adds nothing with
		// the normal facing away, and global ambient 0.2 gives 51 = 0x33 green and blue.
		assertEquals(0x003333, rgb(32, 16));
		glNormal3f(0, 0, 1);
		glEnable(GL_CULL_FACE);
		// The anticlockwise square is front-facing, so it is culled and the pixel keeps 0x003333
		// though this normal faces the light.
		glCullFace(GL_FRONT);
		square((s, t) -> {});
		assertEquals(0x003333, rgb(32, 16));
	}

	@Test
	void transformsByMatricesAndCamera()
	{
		glMatrixMode(GL_MODELVIEW);
		glLoadMatrixf(new float[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0.5f, 0.5f, 0, 1});
		// Multiplied on the right, the scale applies first: the square shrinks to -0.5..0.5, then
		// moves by the last column's (0.5, 0.5) to the top right quarter.
		glMultMatrixf(new float[] {0.5f, 0, 0, 0, 0, 0.5f, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1});
		glColor3f(1, 0, 0);
		square((s, t) -> {});
		glLoadIdentity();
		// The last call again applies first: scale, move to 0..1, then turn 180 degrees about z
		// into the bottom left quarter.
		glRotatef(180, 0, 0, 1);
		glTranslatef(0.5f, 0.5f, 0);
		glScalef(0.5f, 0.5f, 1);
		glColor3f(0, 1, 0);
		square((s, t) -> {});
		assertArrayEquals(new int[] {0x00FF00, 0, 0, 0xFF0000}, quarters());
		glClear(GL_COLOR_BUFFER_BIT);
		glMatrixMode(GL_PROJECTION);
		gluPerspective(60, 1, 1, 20);
		glMatrixMode(GL_MODELVIEW);
		glLoadIdentity();
		// The eye looks at (1, 1, 0), the square's centre after the translation, so it lands at
		// the window centre.
		gluLookAt(4, 3, 5, 1, 1, 0, 0, 1, 0);
		glTranslatef(1, 1, 0);
		glScalef(0.5f, 0.5f, 1);
		square((s, t) -> {});
		assertEquals(0x00FF00, rgb(32, 32));
		// About 6.2 units away, the square covers only a few pixels round the centre, far from
		// every sample point.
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
		square(OpenGL::glTexCoord2f);
		assertArrayEquals(QUARTERS, quarters());
		glDeleteTextures(1, names);
		assertFalse(GL11.glIsTexture(names[0]));
	}

	@Test
	void drawsFromJavaArrays()
	{
		// A cyan square on the left half and a textured white one on the right, after one pad float
		byte[] vertices = bytes(9, -1, -1, 0, -1, 0, 1, -1, 1, 0, -1, 1, -1, 1, 1, 0, 1);
		glVertexPointer(2, GL_FLOAT, 0, vertices, 4);
		// Zeroed before drawing, so the checks below pass only if the positions as given to
		// glVertexPointer are drawn.
		Arrays.fill(vertices, (byte) 0);
		glColorPointer(3, GL_UNSIGNED_BYTE, 0, new byte[] {0, -1, -1, 0, -1, -1, 0, -1, -1, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}, 0);
		// Every left corner samples (0.7, 0.7), the white texel, which keeps cyan under
		// modulation; the right square gets 0..1 and shows TEXELS.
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
		// Indices 0 to 3 draw only the left square; white texture and ambient 0.2 of magenta give
		// 0x330033.
		glDrawElements(GL_QUADS, 4, GL_UNSIGNED_BYTE, new byte[] {0, 1, 2, 3});
		assertEquals(0x330033, rgb(16, 32));
		assertEquals(0, rgb(48, 32));
	}

	@Test
	void texturesIn3D()
	{
		// Slice 1 holds the texels of slice 0 in reverse order
		byte[] slices = Arrays.copyOf(TEXELS, 32);
		for (int i = 0; i < 16; i++)
			slices[16 + i] = TEXELS[12 - i / 4 * 4 + i % 4];
		texture(GL_TEXTURE_3D);
		glTexImage3D(GL_TEXTURE_3D, 0, GL_RGBA8, 2, 2, 2, 0, GL_RGBA, GL_UNSIGNED_BYTE, slices);
		glEnable(GL_TEXTURE_3D);
		// With depth 2, r below 0.5 is slice 0 and above it slice 1; 0.25 and 0.75 sit at their
		// centres.
		square((s, t) -> glTexCoord3f(s, t, 0.25f));
		assertArrayEquals(QUARTERS, quarters());
		square((s, t) -> glTexCoord3f(s, t, 0.75f));
		assertArrayEquals(new int[] {0xFFFFFF, 0x0000FF, 0x00FF00, 0xFF0000}, quarters());
	}

	@Test
	void texturesOnTwoUnits()
	{
		// Yellow then cyan: two texels of a row on unit 1, then two slices of a 3D texture
		byte[] yellowCyan = {-1, -1, 0, -1, 0, -1, -1, -1};
		glActiveTexture(GL_TEXTURE0);
		texture(GL_TEXTURE_2D);
		glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA8, 2, 2, 0, GL_RGBA, GL_UNSIGNED_BYTE, TEXELS);
		glEnable(GL_TEXTURE_2D);
		glActiveTexture(GL_TEXTURE1);
		texture(GL_TEXTURE_2D);
		glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA8, 2, 1, 0, GL_RGBA, GL_UNSIGNED_BYTE, yellowCyan);
		glEnable(GL_TEXTURE_2D);
		square((s, t) ->
		{
			glMultiTexCoord2f(GL_TEXTURE0, s, t);
			// Unit 1's s follows t, so the bottom half samples yellow and the top half cyan.
			glMultiTexCoord2f(GL_TEXTURE1, t, 0);
		});
		// Unit 1 multiplies unit 0's result: red × yellow stays red, green × yellow green, blue ×
		// cyan blue, white × cyan cyan.
		assertArrayEquals(new int[] {0xFF0000, 0x00FF00, 0x0000FF, 0x00FFFF}, quarters());
		glDisable(GL_TEXTURE_2D);
		texture(GL_TEXTURE_3D);
		glTexImage3D(GL_TEXTURE_3D, 0, GL_RGBA8, 1, 1, 2, 0, GL_RGBA, GL_UNSIGNED_BYTE, yellowCyan);
		glEnable(GL_TEXTURE_3D);
		square((s, t) ->
		{
			glMultiTexCoord2f(GL_TEXTURE0, s, t);
			// r = 0.75 picks the cyan slice everywhere, and red × cyan gives black bottom left.
			glMultiTexCoord3f(GL_TEXTURE1, 0.5f, 0.5f, 0.75f);
		});
		assertArrayEquals(new int[] {0, 0x00FF00, 0x0000FF, 0x00FFFF}, quarters());
	}

	@Test
	void drawsFromBuffers()
	{
		// The right half square's vertices, then from byte 32 their colour, green
		byte[] data = Arrays.copyOf(bytes(0, -1, 1, -1, 1, 1, 0, 1), 44);
		for (int i = 33; i < 44; i += 3)
			data[i] = -1;
		int[] buffers = new int[2];
		glGenBuffers(2, buffers);
		glBindBuffer(GL_ARRAY_BUFFER, buffers[0]);
		glBufferData(GL_ARRAY_BUFFER, 44, data, GL_STATIC_DRAW);
		glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, buffers[1]);
		glBufferData(GL_ELEMENT_ARRAY_BUFFER, 4, new byte[] {0, 1, 2, 3}, GL_STATIC_DRAW);
		glVertexPointer(2, GL_FLOAT, 0, null, 0);
		// No Java array: colours come from the bound array buffer starting at byte 32, past the
		// eight position floats.
		glColorPointer(3, GL_UNSIGNED_BYTE, 0, null, 32);
		glEnableClientState(GL_VERTEX_ARRAY);
		glEnableClientState(GL_COLOR_ARRAY);
		glDrawElements(GL_QUADS, 4, GL_UNSIGNED_BYTE, null);
		assertEquals(0, rgb(16, 32));
		assertEquals(0x00FF00, rgb(48, 32));
		glDeleteBuffers(2, buffers);
		assertFalse(GL15.glIsBuffer(buffers[0]));
	}

	@Test
	void queriesExtensions()
	{
		// Surefire has Mesa leave out GL_EXT_texture_filter_anisotropic
		assertTrue(GL_ARB_texture_float());
		assertTrue(GL_ARB_texture_non_power_of_two());
		assertTrue(GL_EXT_framebuffer_object());
		assertTrue(GL_EXT_texture_array());
		assertFalse(GL_EXT_texture_filter_anisotropic());
	}

	@Test
	void rendersToTexture()
	{
		glClear(GL_COLOR_BUFFER_BIT);
		int[] framebuffers = new int[1];
		glGenFramebuffersEXT(1, framebuffers);
		glBindFramebufferEXT(GL_FRAMEBUFFER_EXT, framebuffers[0]);
		int drawn = texture(GL_TEXTURE_2D);
		glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA8, 64, 64, 0, GL_RGBA, GL_UNSIGNED_BYTE, null);
		glFramebufferTexture2DEXT(GL_FRAMEBUFFER_EXT, GL_COLOR_ATTACHMENT0_EXT, GL_TEXTURE_2D, drawn, 0);
		glDrawBuffer(GL_COLOR_ATTACHMENT0_EXT);
		// Reading from the attachment makes rgb and quarters sample the texture, not the window.
		glReadBuffer(GL_COLOR_ATTACHMENT0_EXT);
		GL11.glClearColor(0, 0, 1, 1);
		glClear(GL_COLOR_BUFFER_BIT);
		glViewport(0, 0, 32, 32);
		glColor3f(1, 0, 0);
		square((s, t) -> {});
		assertArrayEquals(new int[] {0xFF0000, 0x0000FF, 0x0000FF, 0x0000FF}, quarters());
		// The texture drawn on screen in the top right quarter
		glBindFramebufferEXT(GL_FRAMEBUFFER_EXT, 0);
		glGenerateMipmapEXT(GL_TEXTURE_2D);
		glViewport(32, 32, 32, 32);
		glColor3f(1, 1, 1);
		glEnable(GL_TEXTURE_2D);
		square(OpenGL::glTexCoord2f);
		// The 64-pixel texture shrinks into window pixels 32..64, putting its red quarter over
		// 32..48; the other window quarters keep the black clear.
		assertArrayEquals(new int[] {0, 0, 0, 0x0000FF, 0xFF0000}, new int[] {rgb(16, 16), rgb(48, 16), rgb(16, 48), rgb(56, 56), rgb(40, 40)});
		// Layer 1 of two takes the clear colour; layer 0 keeps TEXELS
		glBindFramebufferEXT(GL_FRAMEBUFFER_EXT, framebuffers[0]);
		int layers = texture(GL_TEXTURE_2D_ARRAY_EXT);
		glTexImage3D(GL_TEXTURE_2D_ARRAY_EXT, 0, GL_RGBA8, 2, 2, 2, 0, GL_RGBA, GL_UNSIGNED_BYTE, Arrays.copyOf(TEXELS, 32));
		glFramebufferTextureLayerEXT(GL_FRAMEBUFFER_EXT, GL_COLOR_ATTACHMENT0_EXT, layers, 0, 1);
		GL11.glClearColor(0, 1, 0, 1);
		// The clear fills layer 1 alone; the viewport does not limit a clear.
		glClear(GL_COLOR_BUFFER_BIT);
		assertEquals(0x00FF00, rgb(1, 1));
		glFramebufferTextureLayerEXT(GL_FRAMEBUFFER_EXT, GL_COLOR_ATTACHMENT0_EXT, layers, 0, 0);
		assertEquals(0xFF0000, rgb(0, 0));
		assertEquals(0xFFFFFF, rgb(1, 1));
		glDeleteFramebuffersEXT(1, framebuffers);
		assertFalse(GL30.glIsFramebuffer(framebuffers[0]));
	}
}
