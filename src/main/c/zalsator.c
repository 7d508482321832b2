/*
 * The natives of zalsator.OpenGL: each calls the GL or GLU function of the same name in the
 * context current on the calling thread.
 */
#define GL_GLEXT_PROTOTYPES
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <GL/gl.h>
#include <GL/glu.h>
#include "zalsator_OpenGL.h"

// The JNI name and first parameters of a native; its own parameters follow
#define J(type, name) JNIEXPORT type JNICALL Java_zalsator_OpenGL_##name(JNIEnv *e, jclass c

// Runs call with p at the elements of the Java array a, or NULL when a is null; mode 0 writes
// them back, JNI_ABORT only reads them
#define WITH(a, mode, call) \
{ \
	void *p = a ? (*e)->GetPrimitiveArrayCritical(e, a, NULL) : NULL; \
	call; \
	if (a) \
		(*e)->ReleasePrimitiveArrayCritical(e, a, p, mode); \
}

// GL reads the vertex, normal, colour and texture coordinate arrays at the draw, so each keeps
// a copy of its Java array until the next call for it
static void *kept[4];

// The pointer for array i: its copy plus offset, or offset into the bound buffer when a is null
static const void *keep(JNIEnv *e, int i, jbyteArray a, jint offset)
{
	free(kept[i]);
	kept[i] = NULL;
	if (!a)
		return (const void *)(intptr_t)offset;
	jsize n = (*e)->GetArrayLength(e, a);
	kept[i] = malloc(n);
	(*e)->GetByteArrayRegion(e, a, 0, n, kept[i]);
	return (char *)kept[i] + offset;
}

// True when name stands as a whole word in the extensions of the current context
static jboolean has(const char *name)
{
	const char *all = (const char *)glGetString(GL_EXTENSIONS), *at = all;
	size_t n = strlen(name);
	while ((at = strstr(at, name)))
	{
		if ((at == all || at[-1] == ' ') && (at[n] == ' ' || !at[n]))
			return JNI_TRUE;
		at += n;
	}
	return JNI_FALSE;
}

/*
 * Original functions
 */
J(void, glBegin), jint mode)
{
	glBegin(mode);
}
J(void, glBindTexture), jint target, jint texture)
{
	glBindTexture(target, texture);
}
J(void, glBlendFunc), jint sfactor, jint dfactor)
{
	glBlendFunc(sfactor, dfactor);
}
J(void, glClear), jint mask)
{
	glClear(mask);
}
J(void, glColor3f), jfloat red, jfloat green, jfloat blue)
{
	glColor3f(red, green, blue);
}
J(void, glColor4f), jfloat red, jfloat green, jfloat blue, jfloat alpha)
{
	glColor4f(red, green, blue, alpha);
}
J(void, glColorPointer), jint size, jint type, jint stride, jbyteArray pointer, jint offset)
{
	glColorPointer(size, type, stride, keep(e, 2, pointer, offset));
}
J(void, glCullFace), jint mode)
{
	glCullFace(mode);
}
J(void, glDeleteTextures), jint n, jintArray textures)
{
	WITH(textures, JNI_ABORT, glDeleteTextures(n, p));
}
J(void, glDisable), jint cap)
{
	glDisable(cap);
}
J(void, glDisableClientState), jint array)
{
	glDisableClientState(array);
}
J(void, glDrawArrays), jint mode, jint first, jint count)
{
	glDrawArrays(mode, first, count);
}
J(void, glDrawBuffer), jint mode)
{
	glDrawBuffer(mode);
}
J(void, glDrawElements), jint mode, jint count, jint type, jbyteArray indices)
{
	WITH(indices, JNI_ABORT, glDrawElements(mode, count, type, p));
}
J(void, glEnable), jint cap)
{
	glEnable(cap);
}
J(void, glEnableClientState), jint array)
{
	glEnableClientState(array);
}
J(void, glEnd))
{
	glEnd();
}
J(void, glGenTextures), jint n, jintArray textures)
{
	WITH(textures, 0, glGenTextures(n, p));
}
J(void, glGetIntegerv), jint pname, jintArray params)
{
	WITH(params, 0, glGetIntegerv(pname, p));
}
J(void, glLineWidth), jfloat width)
{
	glLineWidth(width);
}
J(void, glLoadIdentity))
{
	glLoadIdentity();
}
J(void, glLoadMatrixf), jfloatArray m)
{
	WITH(m, JNI_ABORT, glLoadMatrixf(p));
}
J(void, glMatrixMode), jint mode)
{
	glMatrixMode(mode);
}
J(void, glMultMatrixf), jfloatArray m)
{
	WITH(m, JNI_ABORT, glMultMatrixf(p));
}
J(void, glNormal3f), jfloat nx, jfloat ny, jfloat nz)
{
	glNormal3f(nx, ny, nz);
}
J(void, glNormalPointer), jint type, jint stride, jbyteArray pointer, jint offset)
{
	glNormalPointer(type, stride, keep(e, 1, pointer, offset));
}
J(void, glReadBuffer), jint mode)
{
	glReadBuffer(mode);
}
J(void, glRotatef), jfloat angle, jfloat x, jfloat y, jfloat z)
{
	glRotatef(angle, x, y, z);
}
J(void, glScalef), jfloat x, jfloat y, jfloat z)
{
	glScalef(x, y, z);
}
J(void, glTexCoord2f), jfloat s, jfloat t)
{
	glTexCoord2f(s, t);
}
J(void, glTexCoord3f), jfloat s, jfloat t, jfloat r)
{
	glTexCoord3f(s, t, r);
}
J(void, glTexCoordPointer), jint size, jint type, jint stride, jbyteArray pointer, jint offset)
{
	glTexCoordPointer(size, type, stride, keep(e, 3, pointer, offset));
}
J(void, glTexImage2D), jint target, jint level, jint internalformat, jint width, jint height, jint border, jint format, jint type, jbyteArray pixels)
{
	WITH(pixels, JNI_ABORT, glTexImage2D(target, level, internalformat, width, height, border, format, type, p));
}
J(void, glTexParameteri), jint target, jint pname, jint param)
{
	glTexParameteri(target, pname, param);
}
J(void, glTranslatef), jfloat x, jfloat y, jfloat z)
{
	glTranslatef(x, y, z);
}
J(void, glVertex2f), jfloat x, jfloat y)
{
	glVertex2f(x, y);
}
J(void, glVertex3f), jfloat x, jfloat y, jfloat z)
{
	glVertex3f(x, y, z);
}
J(void, glVertexPointer), jint size, jint type, jint stride, jbyteArray pointer, jint offset)
{
	glVertexPointer(size, type, stride, keep(e, 0, pointer, offset));
}
J(void, glViewport), jint x, jint y, jint width, jint height)
{
	glViewport(x, y, width, height);
}

/*
 * 3D textures
 */
J(void, glTexImage3D), jint target, jint level, jint internalformat, jint width, jint height, jint depth, jint border, jint format, jint type, jbyteArray pixels)
{
	WITH(pixels, JNI_ABORT, glTexImage3D(target, level, internalformat, width, height, depth, border, format, type, p));
}

/*
 * Multi-texturing
 */
J(void, glActiveTexture), jint texture)
{
	glActiveTexture(texture);
}
J(void, glMultiTexCoord2f), jint target, jfloat s, jfloat t)
{
	glMultiTexCoord2f(target, s, t);
}
J(void, glMultiTexCoord3f), jint target, jfloat s, jfloat t, jfloat r)
{
	glMultiTexCoord3f(target, s, t, r);
}

/*
 * Vertex buffers
 */
J(void, glBindBuffer), jint target, jint buffer)
{
	glBindBuffer(target, buffer);
}
J(void, glBufferData), jint target, jint size, jbyteArray data, jint usage)
{
	WITH(data, JNI_ABORT, glBufferData(target, size, p, usage));
}
J(void, glDeleteBuffers), jint n, jintArray buffers)
{
	WITH(buffers, JNI_ABORT, glDeleteBuffers(n, p));
}
J(void, glGenBuffers), jint n, jintArray buffers)
{
	WITH(buffers, 0, glGenBuffers(n, p));
}

/*
 * Extensions
 */
J(jboolean, GL_1ARB_1texture_1float))
{
	return has("GL_ARB_texture_float");
}
J(jboolean, GL_1ARB_1texture_1non_1power_1of_1two))
{
	return has("GL_ARB_texture_non_power_of_two");
}
J(void, glBindFramebufferEXT), jint target, jint framebuffer)
{
	glBindFramebufferEXT(target, framebuffer);
}
J(void, glDeleteFramebuffersEXT), jint n, jintArray framebuffers)
{
	WITH(framebuffers, JNI_ABORT, glDeleteFramebuffersEXT(n, p));
}
J(void, glFramebufferTexture2DEXT), jint target, jint attachment, jint textarget, jint texture, jint level)
{
	glFramebufferTexture2DEXT(target, attachment, textarget, texture, level);
}
J(void, glGenFramebuffersEXT), jint n, jintArray framebuffers)
{
	WITH(framebuffers, 0, glGenFramebuffersEXT(n, p));
}
J(void, glGenerateMipmapEXT), jint target)
{
	glGenerateMipmapEXT(target);
}
J(jboolean, GL_1EXT_1framebuffer_1object))
{
	return has("GL_EXT_framebuffer_object");
}
J(void, glFramebufferTextureLayerEXT), jint target, jint attachment, jint texture, jint level, jint layer)
{
	glFramebufferTextureLayerEXT(target, attachment, texture, level, layer);
}
J(jboolean, GL_1EXT_1texture_1array))
{
	return has("GL_EXT_texture_array");
}
J(jboolean, GL_1EXT_1texture_1filter_1anisotropic))
{
	return has("GL_EXT_texture_filter_anisotropic");
}

/*
 * GLU functions
 */
J(void, gluPerspective), jdouble fovy, jdouble aspect, jdouble zNear, jdouble zFar)
{
	gluPerspective(fovy, aspect, zNear, zFar);
}
J(void, gluLookAt), jdouble eyeX, jdouble eyeY, jdouble eyeZ, jdouble centerX, jdouble centerY, jdouble centerZ, jdouble upX, jdouble upY, jdouble upZ)
{
	gluLookAt(eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
}
