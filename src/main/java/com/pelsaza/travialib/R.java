package com.pelsaza.travialib;

public final class R {
	/** 네임 스페이스 임을 알리기 위한 private 생성자 **/
	private R() {}	

	/** 문자열 리소스 Id. **/
	public static final class string
	{
		public static final int app_name= 2131427361;
		private string() {}
	}	

	/** 미디어 파일 리소스 Id. **/
	public static final class drawable 
	{
		public static final int push_icon 	= 2131099965;
		private drawable() {}
	}
}
