/*
 * Declares three package-private constants, SetRect, SetPosition and SetSize, without fields or
 * methods.
 */
package com.GarveTix.SFIM_IAP;

enum SetRectType
{
	SetRect,
	SetPosition,
	SetSize
};
