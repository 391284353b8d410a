package nc.starter.ui;

public class TitleConfigParser{
	
	public String getTitle(){
		String title = "";
		return title;
	}

}
