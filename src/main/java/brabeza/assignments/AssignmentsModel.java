/*
 * Holds one assignment's id, title, long description and question as strings, which are set in the
 * constructor and read through getters; the adapter reads the title.
 */
package brabeza.assignments;

public class AssignmentsModel {
    String AssignmentId;
    String Title;
    String LongDescription;
    String Question;

    public AssignmentsModel(String AssignmentId, String Title, String LongDescription, String Question){
        this.AssignmentId = AssignmentId;
        this.Title = Title;
        this.LongDescription = LongDescription;
        this.Question = Question;
    }

    public String getAssignmentId(){ return this.AssignmentId; }

    public String getTitle(){
        return this.Title;
    }

    public String getLongDescription(){
        return this.LongDescription;
    }

    public String getQuestion(){ return this.Question; }
}
