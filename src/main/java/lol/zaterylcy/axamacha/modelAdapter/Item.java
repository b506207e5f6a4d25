/*
 * Holds the data for one card, filled through setters and read by ItemAdapter for the title, image
 * name and star. Description, position and file name have setters but no getters in this class.
 */
package lol.zaterylcy.axamacha.modelAdapter;

//одна карточка из hng_list
public class Item {
    //индекс карточки в hng_list
    private int position;
    //звезда: 1 или 0
    private int starred;
    private String title;
    private String description;
    private String imageName;
    private String fileName;

    public void setPosition(int position) {
        this.position = position;
    }

    public int getStarred() {
        return starred;
    }

    /**
     * ItemAdapter draws any value other than 1 as the empty star, so 2 or -1 would look unstarred.
     */
    public void setStarred(int starred) {
        this.starred = starred;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
