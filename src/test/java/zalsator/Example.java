/*
 * Sets up a 45-degree perspective projection once, then each frame clears, resets the modelview
 * matrix, places the camera, turns by elapsed time and draws one triangle with a colour per
 * corner.
 */
package zalsator;

import static org.lwjgl.glfw.GLFW.*;

/**
 * Draws a rotating coloured triangle until its window is closed. LWJGL's GLFW opens the window
 * and makes its context current; everything drawn goes through OpenGL.
 */
public class Example extends OpenGL
{
	public static void main(String[] args)
	{
		glfwInit();
		long window = glfwCreateWindow(640, 480, "zalsator", 0, 0);
		glfwMakeContextCurrent(window);
		glMatrixMode(GL_PROJECTION);
		gluPerspective(45, 640 / 480.0, 1, 100);
		glMatrixMode(GL_MODELVIEW);
		while (!glfwWindowShouldClose(window))
		{
			glClear(GL_COLOR_BUFFER_BIT);
			glLoadIdentity();
			gluLookAt(0, 1, 4, 0, 0, 0, 0, 1, 0);
			// glfwGetTime counts seconds since glfwInit, so at 60 degrees a second the triangle
			// makes a full turn every 6 seconds.
			glRotatef((float) glfwGetTime() * 60, 0, 1, 0);
			glBegin(GL_TRIANGLES);
			glColor3f(1, 0, 0);
			glVertex3f(-1, -1, 0);
			glColor3f(0, 1, 0);
			glVertex3f(1, -1, 0);
			glColor3f(0, 0, 1);
			glVertex3f(0, 1, 0);
			glEnd();
			glfwSwapBuffers(window);
			glfwPollEvents();
		}
		glfwTerminate();
	}
}
