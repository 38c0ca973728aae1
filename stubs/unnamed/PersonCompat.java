// Stand-in for AndroidX Person (name, important, bot), turned into a platform Person.
package unnamed;

import android.app.Person;

public class PersonCompat {
    public CharSequence name;
    public boolean important;
    public boolean bot;

    public Person toPerson() {
        return new Person.Builder().setName(name).setImportant(important).setBot(bot).build();
    }
}
