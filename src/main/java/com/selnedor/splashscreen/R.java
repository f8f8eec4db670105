package com.selnedor.splashscreen;

public final class R 
{
	public static final class anim 
	{
		public static final int splash_enter_animation = 2131034122;
		public static final int splash_exit_animation = 2131034123;
	}
	
	public static final class drawable 
	{
		public static final int splash = 2130837630;
		public static final int splash_layout = 2130837631;
	}
	
	public static final class mipmap 
	{
		public static final int splash = 2130903041;
	}
	
	public static final class string 
	{
		public static final int splash_screen_img_desc = 2131165301;
	}
	
	public static final class style 
	{
		public static final int SplashTheme = 2131296465;
	}
}
